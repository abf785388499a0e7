/*
 * Immutable result of RiseSet.getTimes, read through its fields; TimeOps.formatTime turns either
 * value into a clock string.
 */
package net.zalralio.astronomy;

/**
 * Rise (a) and set (b) as fractions of the local day; -1 where the event does not happen.
 */
public class TimePair {

    public final double a;
    public final double b;

    public TimePair(double a, double b) {
        this.a = a;
        this.b = b;
    }
}
