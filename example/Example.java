/*
 * Sets the sample store path and the current user id as system properties, then prints three
 * results: a single-value dataset, a multi-value dataset and the third part of a getShortNumbers
 * lookup.
 */
import kd.fi.bcm.business.disclosure.FIDMDimService;
import kd.fi.bcm.business.faranalysis.dataset.MultipleValueDataSet;
import kd.fi.bcm.business.faranalysis.dataset.SingleValueDataSet;

/**
 * Calls the library as the application would, on the sample store example/store.json.
 */
public class Example {

    public static void main(String[] args) {
        // Each default applies only when the property is unset, so a value passed with -D on the
        // command line wins; both are set ahead of every library call.
        System.setProperty("kd.store", System.getProperty("kd.store", "example/store.json"));
        System.setProperty("kd.userId", System.getProperty("kd.userId", "1"));

        SingleValueDataSet revenue = new SingleValueDataSet(100L, true);
        // Each dataset is evaluated against its own formula map.
        System.out.println("Single-value dataset REV: " + revenue.getResult(revenue.getFormulaMap()));

        MultipleValueDataSet profit = new MultipleValueDataSet(200L, 1L, true);
        System.out.println("Multi-value dataset: " + profit.getResult(profit.getFormulaMap()));

        System.out.println("Dimensions of model GROUP: " + new FIDMDimService().getShortNumbers("1", 1L, "1", "").p3);
    }
}
