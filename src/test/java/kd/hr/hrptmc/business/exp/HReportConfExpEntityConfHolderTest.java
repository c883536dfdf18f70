/*
 * Checks the export trees that HReportConfExpEntityConfHolder builds for each HREXPImpEnum kind.
 * Each tree has a root entity with its exported fields, default values and references to other
 * data, plus one-to-one and one-to-many children that name the field linking them to their parent.
 * The tests also check the map of entities that are exported as JSON under a parent entity, and
 * the sheet header. The header lists the root's fields and then one column per direct child. A
 * null kind gives no tree, and the lookups by kind throw KDBizException for it.
 */
package kd.hr.hrptmc.business.exp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hrptmc.common.constant.expimp.HREXPImpEnum;
import kd.hr.hrptmc.common.model.exp.RptRefComplexPropBo;

class HReportConfExpEntityConfHolderTest {

    /**
     * Builds each tree with a fresh MainEntityTypeUtil, so every call reads the entity metadata
     * again.
     */
    static HReportConfExpEntityConf tree(HREXPImpEnum kind) {
        return HReportConfExpEntityConfHolder.getExpConfInstance(new MainEntityTypeUtil(), kind);
    }

    /**
     * Renders each child as "entity/relField", so both the order of the children and their links
     * to the parent are compared in one list.
     */
    static List<String> numbersAndRels(List<HReportConfExpEntityConf> confs) {
        return confs.stream().map(conf -> conf.getEntityNumber() + "/" + conf.getRelField()).collect(Collectors.toList());
    }

    @Test
    void reportTreeHasItsChildrenReferencesJsonKeysAndSheetHead() {
        HReportConfExpEntityConf root = tree(HREXPImpEnum.REPORTMANAGE);
        assertEquals("hrptmc_reportmanage", root.getEntityNumber());
        assertNull(root.getRelField());
        assertEquals(List.of("id", "number", "name"), root.getFieldList().subList(0, 3));
        // publishrptstatus is kept out of the export, while publishstatus and publishworkstatus
        // are exported with the default "B".
        assertFalse(root.getFieldList().contains("publishrptstatus"));
        assertEquals(Map.of("publishstatus", "B", "publishworkstatus", "B"), root.getDefValMap());
        assertEquals("anobjid", root.getAnObjPkField());
        List<RptRefComplexPropBo> refs = root.getRefComplexPropList();
        // The third reference stores two fields, "row,column", in one store field and is marked
        // CONDITION_STYLE. The first reference leads to bos_org.
        assertEquals(List.of("createorg", "datafilter", "row,column"), refs.stream().map(RptRefComplexPropBo::getStoreField).collect(Collectors.toList()));
        assertEquals("bos_org", refs.get(0).getEntityNumber());
        assertEquals(RptRefComplexPropBo.CONDITION_STYLE, refs.get(2).getMarkType());

        // Checks the one-to-one children, each with its link field. The mark child has its own
        // one-to-many child, linked through rptmark.
        assertEquals(List.of("hrptmc_reportmark/rptmanage", "hrptmc_paramconfig/report"), numbersAndRels(root.getOne2OneConfList()));
        assertEquals(List.of("hrptmc_rptmarkcontent/rptmark"), numbersAndRels(root.getOne2OneConfList().get(0).getOne2ManyConfList()));
        // The parameter-config child leaves schedulestatus out of its exported fields.
        assertFalse(root.getOne2OneConfList().get(1).getFieldList().contains("schedulestatus"));
        // Checks the eight one-to-many children in export order. Some link back through a field
        // named report and others through rptmanage.
        assertEquals(List.of("hrptmc_calculatefield/report", "hrptmc_filter/rptmanage", "hrptmc_reportjump/report", "hrptmc_rptdispscm/rptmanage",
                "hrptmc_reportpreindex/report", "hrptmc_rptcomref/rptmanage", "hrptmc_splitdate/rptmanage", "hrptmc_reportconfig/rptmanage"), numbersAndRels(root.getOne2ManyConfList()));
        HReportConfExpEntityConf comRef = root.getOne2ManyConfList().get(5);
        // This child reaches hrptmc_commonsort through its own commonsort.id foreign key, and that
        // grandchild is then matched on id instead of pointing back at its parent.
        assertEquals("commonsort.id", comRef.getForeignKey());
        assertEquals(List.of("hrptmc_commonsort/id"), numbersAndRels(comRef.getOne2ManyConfList()));
        assertEquals(List.of("hrptmc_rptdispscmidx/rptdispscm"), numbersAndRels(root.getOne2ManyConfList().get(3).getOne2ManyConfList()));
        // The jump reference reads targetfield and stores it in sourcefield inside the
        // jumpruleentry entry. Only rows whose type is "value" are used.
        RptRefComplexPropBo jump = root.getOne2ManyConfList().get(2).getRefComplexPropList().get(0);
        assertEquals(List.of("targetfield", "sourcefield", "jumpruleentry", "value"),
                List.of(jump.getRefField(), jump.getStoreField(), jump.getEntryName(), jump.getSpecialQFilterMap().get("type")));

        // Only these four parents carry children as JSON. hrptmc_algorithmcol appears here under
        // the report config, although it is in none of the child lists checked above.
        assertEquals(Map.of("hrptmc_reportmark", Set.of("hrptmc_rptmarkcontent"), "hrptmc_rptdispscm", Set.of("hrptmc_rptdispscmidx"), "hrptmc_rptcomref", Set.of("hrptmc_commonsort"),
                "hrptmc_reportconfig", Set.of("hrptmc_algorithmcol")), HReportConfExpEntityConfHolder.getJsonEntityKey(HREXPImpEnum.REPORTMANAGE));
        // The expected header is the root's fields, then the ten direct children in tree order,
        // one-to-one first. Grandchildren get no column.
        List<String> head = new ArrayList<>(root.getFieldList());
        head.addAll(List.of("hrptmc_reportmark", "hrptmc_paramconfig", "hrptmc_calculatefield", "hrptmc_filter", "hrptmc_reportjump",
                "hrptmc_rptdispscm", "hrptmc_reportpreindex", "hrptmc_rptcomref", "hrptmc_splitdate", "hrptmc_reportconfig"));
        assertEquals(head, HReportConfExpEntityConfHolder.getExpSheetHead(HREXPImpEnum.REPORTMANAGE));
    }

    @Test
    void otherKindsHaveTheirRootsAndChildrenAndNoJsonKeys() {
        // Lists the expected one-to-many children for every other kind; the service, query-field
        // and custom-sort kinds have none.
        Map<HREXPImpEnum, List<String>> children = Map.of(
                HREXPImpEnum.ANALYSEOBJECT, List.of("hrptmc_calculatefield/anobj", "hrptmc_anobjjoinentity/anobj", "hrptmc_anobjpivot/anobj",
                        "hrptmc_anobjentityrel/anobj", "hrptmc_anobjgroupfield/anobj", "hrptmc_anobjsidebar/anobj", "hrptmc_permrule/anobj"),
                HREXPImpEnum.BUSISERVICE, List.of(),
                HREXPImpEnum.PREINDEX, List.of("hrptmc_dimmap/preindex"),
                HREXPImpEnum.QUERYFIELD, List.of(),
                HREXPImpEnum.CUSTOMSORT, List.of(),
                HREXPImpEnum.WORKREPORT, List.of("hrptmc_rowfield/workrpt", "hrptmc_colfield/workrpt", "hrptmc_reflineconf/workrpt"));
        // For each kind, the root entity is the kind's own number, no JSON keys exist, and the
        // header starts with id and ends with the children's entity numbers.
        children.forEach((kind, expected) -> {
            HReportConfExpEntityConf root = tree(kind);
            assertEquals(kind.getNumber(), root.getEntityNumber());
            assertEquals(expected, numbersAndRels(root.getOne2ManyConfList()), kind.name());
            assertTrue(HReportConfExpEntityConfHolder.getJsonEntityKey(kind).isEmpty());
            List<String> head = HReportConfExpEntityConfHolder.getExpSheetHead(kind);
            assertEquals("id", head.get(0));
            assertEquals(expected.stream().map(child -> child.split("/")[0]).collect(Collectors.toList()),
                    head.subList(root.getFieldList().size(), head.size()));
        });
        // The query-field tree leaves dimcount out of its fields, and its root is linked to its
        // analysis object through anobj.
        assertFalse(tree(HREXPImpEnum.QUERYFIELD).getFieldList().contains("dimcount"));
        assertEquals("anobj", tree(HREXPImpEnum.QUERYFIELD).getRelField());
        // The custom-sort reference is marked CUSTOM_SORT and uses only rows whose fieldtype is
        // "basedata".
        RptRefComplexPropBo sortRef = tree(HREXPImpEnum.CUSTOMSORT).getRefComplexPropList().get(0);
        assertEquals(RptRefComplexPropBo.CUSTOM_SORT, sortRef.getMarkType());
        assertEquals(Map.of("fieldtype", "basedata"), sortRef.getSpecialQFilterMap());
        // The group-field child of an analysis object stores a primary key in its reference field.
        assertTrue(tree(HREXPImpEnum.ANALYSEOBJECT).getOne2ManyConfList().get(4).getRefComplexPropList().get(0).isStoreFieldIsPk());
    }

    @Test
    void noKindHasNoTree() {
        // A null kind gives a null tree. getJsonEntityKey rejects it with the message "error
        // HREXPImpEnum", and getExpSheetHead throws for a number that is no kind's root.
        assertNull(tree(null));
        assertEquals("error HREXPImpEnum", assertThrows(KDBizException.class, () -> HReportConfExpEntityConfHolder.getJsonEntityKey(null)).getMessage());
        assertThrows(KDBizException.class, () -> HReportConfExpEntityConfHolder.getExpSheetHead(HREXPImpEnum.getByNumber("hrptmc_filter")));
    }
}
