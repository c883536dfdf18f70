/*
 * A step that post-processes a calculated page. Steps are chained by the Builder in the order
 * added; each hands its result on through doNext, and the last step's doNext returns it.
 */
package kd.hr.hrptmc.business.repcalculate;

import kd.bos.algo.DataSet;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

public abstract class ReportCalculateHandler {

    protected final ReportCalculateInfo calculateInfo;

    private ReportCalculateHandler next;

    protected ReportCalculateHandler(ReportCalculateInfo calculateInfo) {
        this.calculateInfo = calculateInfo;
    }

    public abstract DataSet doHandler(DataSet dataSet);

    protected DataSet doNext(DataSet dataSet) {
        return next == null ? dataSet : next.doHandler(dataSet);
    }

    public static class Builder {

        private ReportCalculateHandler first;

        private ReportCalculateHandler last;

        public Builder addHandler(ReportCalculateHandler handler) {
            if (first == null) {
                first = handler;
            } else {
                last.next = handler;
            }
            last = handler;
            return this;
        }

        /** The first step of the chain; null when none was added. */
        public ReportCalculateHandler build() {
            return first;
        }
    }
}
