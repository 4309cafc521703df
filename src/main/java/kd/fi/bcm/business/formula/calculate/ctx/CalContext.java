/*
 * Holds model, scenario, year, period, entity and currency as strings fixed at construction and
 * stored as given, nulls included.
 */
package kd.fi.bcm.business.formula.calculate.ctx;

public class CalContext implements ICalContext {

    private final String model;
    private final String scenario;
    private final String year;
    private final String period;
    private final String entity;
    private final String currency;

    public CalContext(String model, String scenario, String year, String period, String entity, String currency) {
        this.model = model;
        this.scenario = scenario;
        this.year = year;
        this.period = period;
        this.entity = entity;
        this.currency = currency;
    }
}
