/*
 * Enumerates operations on report rows or columns, each paired with the code string that
 * identifies it; the of method resolves a code back to its constant.
 */
package kd.hr.hrptmc.business.repdesign.enums;

import kd.hr.hbp.common.util.HRStringUtils;

public enum RowOrColOperateEnum {

        /**
         * 设置展示名
         */
        SETDISPLAYNAME("setDisplayName"),

        /**
         * 设置展示模式
         */
        SETDISPLAYMODE("setDisplayMode"),

        /**
         * 删除字段
         */
        DELETEFIELD("deleteField"),

        /**
         * 聚合
         */
        AGGREGATION("aggregation"),

        /**
         * 设置排序
         */
        SETSORT("setSort"),

        /**
         * 显示空行|空列
         */
        SHOWEMPTYCOL("showEmptyCol"),

        /**
         * 设置数据格式
         */
        SETDATAFORMAT("setDataFormat"),

        /**
         * 拆分度量字段
         */
        SPLITMERGEFIELD("splitMergeField"),

        /**
         * 前序过滤
         */
        DELETEPREIDX("deletePreIdx"),

        /**
         * 设置成员值
         */
        SETDIMMAP("setDimMap"),

        /** 设置对齐方式**/
        SETROWALIGN("setRowAlign"),
        /** 多级排序 **/
        ADVANCESORT("advanceSort"),

        /** 行转列 **/
        CONVERTIDX("transform"),

        /** 度量缩放 **/
        VSCALE("vScale"),

        /** TOPN **/
        SETTOPN("setTopN"),

        /** 业务单元钻取 **/
        ORGDRILLING("orgDrilling"),

        /** 隐藏列 **/
        HIDECOL("hCol");

        /**
         * Code string compared by of. Some codes differ from the constant name: CONVERTIDX uses
         * "transform" and HIDECOL uses "hCol".
         */
        private String operate;

        RowOrColOperateEnum(String operate) {
            this.operate = operate;
        }

        public String getOperate() {
            return operate;
        }

        /**
         * Linear scan with a case-insensitive comparison on the code, not the constant name.
         * of("SETSORT") returns SETSORT, but of("CONVERTIDX") returns null because its code is
         * "transform". Unknown codes also return null.
         */
        public static RowOrColOperateEnum of(String operate) {
            for (RowOrColOperateEnum temp : RowOrColOperateEnum.values()) {
                if (HRStringUtils.equalsIgnoreCase(temp.getOperate(), operate))
                    return temp;
            }
            return null;
        }
}
