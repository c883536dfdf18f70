/*
 * Stand-in of the platform's language enum: the locales a request can run in.
 */
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW, en_US
}
