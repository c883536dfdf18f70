/*
 * Stand-in of the platform's formula operator: its name as written, e.g. "=", "!=", "+", "and".
 */
package kd.bos.formula.excel;

public class Operator {

    private final String name;

    Operator(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
