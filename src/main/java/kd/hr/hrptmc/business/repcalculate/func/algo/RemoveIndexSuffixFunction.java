/*
 * Gives each index column of a page ("<unique key>α<function>") the alias without its
 * "α<function>" suffix, so that the column is known by its field's unique key. Column names and
 * values stay as they are: an index column is still told by the α in its name.
 */
package kd.hr.hrptmc.business.repcalculate.func.algo;

import java.util.Arrays;

import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public class RemoveIndexSuffixFunction extends MapFunction {

    private final RowMeta resultRowMeta;

    public RemoveIndexSuffixFunction(RowMeta rowMeta) {
        this.resultRowMeta = new RowMeta(Arrays.stream(rowMeta.getFields()).map(field -> {
            int suffixIndex = field.getName().indexOf('α');
            return suffixIndex > 0 ? new Field(field.getName(), field.getName().substring(0, suffixIndex), field.getDataType()) : field;
        }).toArray(Field[]::new));
    }

    @Override
    public Object[] map(Row row) {
        Object[] values = new Object[resultRowMeta.getFieldCount()];
        for (int index = 0; index < values.length; index++) {
            values[index] = row.get(index);
        }
        return values;
    }

    @Override
    public RowMeta getResultRowMeta() {
        return resultRowMeta;
    }
}
