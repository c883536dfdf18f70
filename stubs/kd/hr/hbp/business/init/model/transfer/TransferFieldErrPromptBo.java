/*
 * Stand-in of the HR layer's transfer error prompt: which entity and field of a row failed on
 * import, and why.
 */
package kd.hr.hbp.business.init.model.transfer;

public class TransferFieldErrPromptBo {

    private final String entityNumber;

    private final String fieldName;

    private final String errorMsg;

    public TransferFieldErrPromptBo(String entityNumber, String fieldName, String errorMsg) {
        this.entityNumber = entityNumber;
        this.fieldName = fieldName;
        this.errorMsg = errorMsg;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
