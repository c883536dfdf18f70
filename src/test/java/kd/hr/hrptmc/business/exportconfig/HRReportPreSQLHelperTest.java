/*
 * Checks that HRReportPreSQLHelper writes SQL scripts that rebuild saved reports and analysis
 * objects. Each test saves rows into a reset store and generates the files through a list plugin,
 * whose view collects the URLs it opens. The test then empties the store, replays the scripts
 * statement by statement and reads the rows back. The report test covers the report's config
 * children, their entries, its preset indexes and their service. The analysis-object test covers
 * the object's parts and the virtual entity it joins. Rows of other reports or objects must not be
 * exported, and an empty or null id list must open no file.
 */
package kd.hr.hrptmc.business.exportconfig;

import static kd.hr.hrptmc.business.repdesign.ReportManageServiceTest.fill;
import static kd.hr.hrptmc.business.repdesign.ReportManageServiceTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Store;

class HRReportPreSQLHelperTest {

    /**
     * An empty anonymous list plugin, used only for its view, which records every URL the helper
     * opens.
     */
    private final AbstractListPlugin list = new AbstractListPlugin() {
    };

    private final HRReportPreSQLHelper helper = new HRReportPreSQLHelper();

    @BeforeEach
    void emptyStore() {
        // Each test starts with an empty store that holds only one bos_isv row, id "kd", marked as
        // developer.
        Store.reset();
        HRBaseServiceHelper isvHelper = new HRBaseServiceHelper("bos_isv");
        DynamicObject isv = isvHelper.generateEmptyDynamicObject();
        fill(isv, new Object[]{"id", "kd", "developer", true});
        isvHelper.saveOne(isv);
    }

    /** Saves a row of the entity; a value given as Object[][] fills that entry, one property list a row. */
    static DynamicObject load(String entity, long id) {
        // Loads the whole row by primary key, with its entries and referenced objects, so the
        // assertions can read entry collections and references of the rebuilt data.
        return new HRBaseServiceHelper(entity).loadSingle(id);
    }

    /**
     * Collects one field from each row, keeping the row order.
     */
    static List<Object> column(DynamicObjectCollection rows, String name) {
        return rows.stream().map(row -> row.get(name)).collect(Collectors.toList());
    }

    /** Runs the downloaded scripts on the store, a statement a line after the header comment. */
    static void run(List<String> urls) throws Exception {
        for (String url : urls) {
            for (String line : Files.readString(Path.of(URI.create(url))).split("\r\n")) {
                if (!line.isEmpty() && !line.startsWith("/*")) {
                    Store.execute(line.substring(0, line.length() - 1));
                }
            }
        }
    }

    @Test
    void reportScriptsRecreateTheSavedReportWithItsConfigAndPresetIndexes() throws Exception {
        // A value given as Object[][] fills that entry, one property list per entry row.
        long service = save("hrptmc_busiservice", "number", "S1", "name", "Headcount service", "entryentity", new Object[][]{{"number", "p1", "name", "Date"}});
        long index = save("hrptmc_preindex", "number", "P1", "name", "Heads", "service", service,
                "entryentity_col", new Object[][]{{"colnumber", "c1", "name", "Count"}});
        // publishrptstatus is set here so that the check on the rebuilt copy can show whether it
        // was exported.
        long report = save("hrptmc_reportmanage", "number", "R1", "name", "Head count", "publishstatus", "A", "publishrptstatus", "A");
        // R2 and its work report belong to another report. They must be missing from the script,
        // so only one work report comes back.
        long other = save("hrptmc_reportmanage", "number", "R2", "name", "Leavers");
        save("hrptmc_reportpreindex", "report", report, "preindex", index);
        save("hrptmc_workreport", "rptmanage", report, "row", "[]");
        save("hrptmc_workreport", "rptmanage", other, "row", "[]");
        save("hrptmc_filter", "rptmanage", report, "name", "Org", "bddefaultvalue", "7");
        save("hrptmc_calculatefield", "report", report, "name", "Ratio", "expr", "$a$ / 2", "calreffield", new Object[][]{{"reffieldalias", "a"}});
        save("hrptmc_customsort", "rptmanage", report, "entitynumber", "bos_org", "entryentity", new Object[][]{{"long", 7L}, {"long", 8L}});
        long commonSort = save("hrptmc_commonsort", "entitynumber", "bos_org", "locale", "zh_CN");
        save("hrptmc_rptcomref", "rptmanage", report, "commonsort", commonSort);
        long config = save("hrptmc_reportconfig", "rptmanage", report, "totalname", "Total",
                "rowalgorithm", new Object[][]{{"numberalias", "a", "algorithm", "sum"}});
        long algorithm = save("hrptmc_algorithmcol", "rptconfig", config, "name", "Share", "entryentity", new Object[][]{{"numberalias", "a"}});
        // The inner save creates the display scheme first, and its id becomes the parent of the
        // scheme-entry row saved around it.
        long scheme = save("hrptmc_rptdisscmety", "parent", save("hrptmc_rptdispscm", "rptmanage", report), "name", "Mine",
                "rowentryentity", new Object[][]{{"seq", 2, "rowdisplayname", "Group", "rowhide", true, "rowfreeze", true, "treeid", "1-1", "parenttreeid", "1"}},
                "colentryentity", new Object[][]{{"seq", 3, "colhide", true}}, "indexentryentity", new Object[][]{{"indexdisplayname", "No", "indexhide", true}});

        // One call opens two files: the report script first, then the preset-index script. Each
        // file name ends in "__" and fourteen digits.
        helper.generateHRReportPreSQLFile(list, List.of(report));
        List<String> urls = list.getView().getOpenedUrls();
        assertEquals(2, urls.size());
        assertTrue(urls.get(0).matches(".*/kd_hrptmc_report_management_initsql__\\d{14}\\.sql"), urls.get(0));
        assertTrue(urls.get(1).matches(".*/kd_hrptmc_preIndexBaseData_initsql__\\d{14}\\.sql"), urls.get(1));
        String script = Files.readString(Path.of(URI.create(urls.get(0))));
        // The script opens with a header comment line, which run skips.
        assertTrue(script.startsWith("/****** HR Management Report SQL ******/\r\n"));
        assertFalse(script.contains("'R2'"));

        // Empties the store, so every row read below was written by the scripts.
        Store.reset();
        run(urls);
        // Running the report script a second time still leaves one report and one work report, so
        // replaying a script adds no duplicate rows.
        run(urls.subList(0, 1));
        assertEquals(List.of(report), column(new HRBaseServiceHelper("hrptmc_reportmanage").queryOriginalCollection("id", null), "id"));
        DynamicObject copy = load("hrptmc_reportmanage", report);
        // The name comes back through its locale value. publishrptstatus comes back as an empty
        // string, while publishstatus keeps "A".
        assertEquals(List.of("R1", "Head count", "A", ""), List.of(copy.getString("number"), copy.getLocaleString("name").getLocaleValue(),
                copy.getString("publishstatus"), copy.getString("publishrptstatus")));
        assertEquals(1, new HRBaseServiceHelper("hrptmc_workreport").queryOriginalCollection("id", null).size());
        assertEquals("Org", new HRBaseServiceHelper("hrptmc_filter").queryOriginalOne("name", new QFilter("rptmanage", "=", report)).get("name"));
        DynamicObject calc = new HRBaseServiceHelper("hrptmc_calculatefield").loadDynamicObject(new QFilter("report", "=", report));
        assertEquals(List.of("Ratio", "a"), List.of(calc.getString("name"), calc.getDynamicObjectCollection("calreffield").get(0).getString("reffieldalias")));
        // Both custom-sort entry rows come back, with 7 before 8.
        DynamicObjectCollection sortRows = new HRBaseServiceHelper("hrptmc_customsort").queryOriginalCollection("entryentity.long", null);
        assertEquals(List.of(7L, 8L), column(sortRows, "entryentity.long"));
        // The common sort is rebuilt under its original id, so the id stored in hrptmc_rptcomref
        // still points at it.
        assertEquals("zh_CN", load("hrptmc_commonsort", commonSort).getString("locale"));
        DynamicObject configCopy = load("hrptmc_reportconfig", config);
        assertEquals(List.of("Total", "sum"), List.of(configCopy.getString("totalname"),
                configCopy.getDynamicObjectCollection("rowalgorithm").get(0).getString("algorithm")));
        DynamicObject algorithmCopy = load("hrptmc_algorithmcol", algorithm);
        assertEquals(List.of("Share", "a"), List.of(algorithmCopy.getString("name"),
                algorithmCopy.getDynamicObjectCollection("entryentity").get(0).getString("numberalias")));
        DynamicObject schemeCopy = load("hrptmc_rptdisscmety", scheme);
        DynamicObject row = schemeCopy.getDynamicObjectCollection("rowentryentity").get(0);
        DynamicObject col = schemeCopy.getDynamicObjectCollection("colentryentity").get(0);
        DynamicObject idx = schemeCopy.getDynamicObjectCollection("indexentryentity").get(0);
        // The display-scheme entries keep their seq, display names, hide and freeze flags, and
        // treeid/parenttreeid pairs.
        assertEquals(List.of(2, "Group", true, true, "1-1", "1", 3, true, "No", true), Arrays.asList(row.getInt("seq"), row.getString("rowdisplayname"),
                row.getBoolean("rowhide"), row.getBoolean("rowfreeze"), row.getString("treeid"), row.getString("parenttreeid"), col.getInt("seq"),
                col.getBoolean("colhide"), idx.getString("indexdisplayname"), idx.getBoolean("indexhide")));
        // Rebuilt from the second script: the preset index with its column entry, and the
        // referenced service with its own entry.
        DynamicObject indexCopy = load("hrptmc_preindex", index);
        assertEquals(List.of("Heads", "Count", "Headcount service", "Date"), List.of(indexCopy.getString("name"),
                indexCopy.getDynamicObjectCollection("entryentity_col").get(0).getString("name"), indexCopy.getDynamicObject("service").getString("name"),
                indexCopy.getDynamicObject("service").getDynamicObjectCollection("entryentity").get(0).getString("name")));
    }

    @Test
    void analysisObjectScriptRecreatesTheObjectWithItsPartsAndVirtualEntities() throws Exception {
        long anObj = save("hrptmc_analyseobject", "number", "AO1", "name", "Staff");
        // AO2 and its query field must not be exported; only AO1 comes back.
        long other = save("hrptmc_analyseobject", "number", "AO2", "name", "Other");
        // dimcount is saved as 3 but comes back as 0, so that column is not carried by the script.
        save("hrptmc_anobjqueryfield", "anobj", anObj, "fieldalias", "e.org", "fieldname", "Org", "dimcount", 3);
        save("hrptmc_anobjqueryfield", "anobj", other, "fieldalias", "x.org");
        // The join entity names ve1, the number of the virtual entity saved below. That is how the
        // script reaches the virtual entity, its class and its field group.
        save("hrptmc_anobjjoinentity", "anobj", anObj, "entitynumber", "ve1");
        long group = save("hrptmc_virtualfieldgroup", "number", "G1", "name", "Basic");
        long cls = save("hrptmc_virtentityclass", "number", "C1", "name", "People");
        long virtual = save("hrptmc_virtualentity", "number", "ve1", "name", "Virtual staff", "classpath", cls,
                "sceneentry", new Object[][]{{"scenename", "Report"}}, "fieldentry", new Object[][]{{"fieldname", "Age", "group", group}});
        save("hrptmc_anobjentityrel", "anobj", anObj, "joinconditions", new Object[][]{{"leftprop", "e.id", "rightpropval", "1"}});
        save("hrptmc_calculatefield", "anobj", anObj, "name", "Ratio");
        save("hrptmc_anobjsidebar", "anobj", anObj);
        long groupField = save("hrptmc_anobjgroupfield", "anobj", anObj, "name", "Band",
                "group", new Object[][]{{"itemname", "Young", "itemcondition", "1,2"}});
        save("hrptmc_anobjpivot", "anobj", anObj, "pivotdim", "e.org");
        save("hrptmc_permrule", "anobj", anObj, "rule", "own org");

        // The analysis-object export writes a single file.
        helper.generateHRAnalysisObjPreSQLFile(list, List.of(anObj));
        List<String> urls = list.getView().getOpenedUrls();
        assertEquals(1, urls.size());
        assertTrue(urls.get(0).matches(".*/kd_hrptmc_analysisObj_initsql__\\d{14}\\.sql"));
        Store.reset();
        run(urls);

        assertEquals(List.of("AO1"), column(new HRBaseServiceHelper("hrptmc_analyseobject").queryOriginalCollection("number", null), "number"));
        DynamicObjectCollection fields = new HRBaseServiceHelper("hrptmc_anobjqueryfield").queryOriginalCollection("fieldname,dimcount", null);
        // The exported query field keeps its name, but its dimcount is 0.
        assertEquals(List.of("Org", 0), List.of(fields.get(0).get("fieldname"), fields.get(0).get("dimcount")));
        DynamicObject virtualCopy = load("hrptmc_virtualentity", virtual);
        assertEquals(List.of("Virtual staff", "People", "Report", "Age", "Basic"), List.of(virtualCopy.getString("name"),
                virtualCopy.getDynamicObject("classpath").getString("name"), virtualCopy.getDynamicObjectCollection("sceneentry").get(0).getString("scenename"),
                virtualCopy.getDynamicObjectCollection("fieldentry").get(0).getString("fieldname"),
                virtualCopy.getDynamicObjectCollection("fieldentry").get(0).getDynamicObject("group").getString("name")));
        DynamicObject groupCopy = load("hrptmc_anobjgroupfield", groupField);
        assertEquals(List.of("Band", "Young", "1,2"), List.of(groupCopy.getString("name"), groupCopy.getDynamicObjectCollection("group").get(0).getString("itemname"),
                groupCopy.getDynamicObjectCollection("group").get(0).getString("itemcondition")));
        // Counts the rows of each part that are linked to AO1 through anobj; each part must come
        // back exactly once.
        List<String> parts = new ArrayList<>();
        for (String entity : List.of("hrptmc_anobjjoinentity", "hrptmc_anobjentityrel", "hrptmc_calculatefield", "hrptmc_anobjsidebar",
                "hrptmc_anobjpivot", "hrptmc_permrule")) {
            parts.add(entity + "=" + new HRBaseServiceHelper(entity).queryOriginalCollection("id", new QFilter[]{new QFilter("anobj", "=", anObj)}).size());
        }
        assertEquals(List.of("hrptmc_anobjjoinentity=1", "hrptmc_anobjentityrel=1", "hrptmc_calculatefield=1", "hrptmc_anobjsidebar=1",
                "hrptmc_anobjpivot=1", "hrptmc_permrule=1"), parts);
        // The join-condition entry keeps its right-hand value.
        assertEquals("1", new HRBaseServiceHelper("hrptmc_anobjentityrel").queryOriginalOne("joinconditions.rightpropval",
                new QFilter("anobj", "=", anObj)).getString("joinconditions.rightpropval"));
    }

    @Test
    void noReportsOrObjectsNoFiles() {
        // An empty or null report list and an empty object list must each open no file.
        helper.generateHRReportPreSQLFile(list, List.of());
        helper.generateHRReportPreSQLFile(list, null);
        helper.generateHRAnalysisObjPreSQLFile(list, List.of());
        assertTrue(list.getView().getOpenedUrls().isEmpty());
    }
}
