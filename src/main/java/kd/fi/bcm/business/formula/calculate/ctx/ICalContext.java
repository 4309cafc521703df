package kd.fi.bcm.business.formula.calculate.ctx;

/**
 * The context that formulas are calculated in.
 */
public interface ICalContext {
}
