// Stand-in for the Essbase Java API's description of an ASO load buffer.
package com.essbase.api.datasource;

/**
 * Has no fields in this stub; the Essbase class carries the buffer's id.
 */
public class EssLOADBUFFER
{
}
