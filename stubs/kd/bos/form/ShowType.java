/*
 * Stand-in of the platform's show types of a form: where it opens.
 */
package kd.bos.form;

public enum ShowType {
    MainNewTabPage
}
