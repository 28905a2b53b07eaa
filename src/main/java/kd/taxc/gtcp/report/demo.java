/*
 * Declares an empty public class in the report package.
 */
package kd.taxc.gtcp.report;

public class demo {}
