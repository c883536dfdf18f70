/*
 * A way of computing a report's data: a page of rows, the number of report rows, the number of
 * data rows the computation reads, and the total row.
 */
package kd.hr.hrptmc.business.repcalculate;

import kd.bos.algo.DataSet;

public interface CalculateStrategy {

    DataSet calculate(int start, int limit);

    long count(int start, int limit);

    Long dataCount();

    DataSet totalCalculate(int start, int limit);
}
