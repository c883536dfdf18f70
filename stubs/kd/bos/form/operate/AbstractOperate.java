/*
 * Stand-in of the platform's form operation: the operation being run, with its option.
 */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class AbstractOperate {

    private final OperateOption option;

    public AbstractOperate(OperateOption option) {
        this.option = option;
    }

    public OperateOption getOption() {
        return option;
    }
}
