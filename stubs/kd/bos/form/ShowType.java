/*
 * Stand-in of the platform's form show types: how and where a form opens.
 */
package kd.bos.form;

public enum ShowType {
    Modal,
    MainNewTabPage
}
