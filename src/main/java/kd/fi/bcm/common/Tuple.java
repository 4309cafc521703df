/*
 * Mutable three-field holder whose public fields are assigned directly.
 */
package kd.fi.bcm.common;

public class Tuple<A, B, C> {

    public A p1;
    public B p2;
    public C p3;

    public Tuple(A p1, B p2, C p3) {
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
    }
}
