/*
 * Stand-in of the HR layer's function execution service: here only parses a formula text into its
 * expression tree.
 */
package kd.hr.hbp.business.function.service;

import kd.bos.formula.excel.Expr;
import kd.bos.formula.excel.ExprParser;

public abstract class AbstractFunctionExecuteService {

    public static Expr getExpr(String exprString) {
        return ExprParser.parse(exprString);
    }
}
