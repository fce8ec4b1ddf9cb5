/*
 * Holds one detection result: EU status, true by default, plus an error flag.
 */
package net.garvilia.lib.gdprlib.checker;

public class EuropeanUser {

    public boolean mbolIsEU = true;
    public boolean mbolError = false;
}
