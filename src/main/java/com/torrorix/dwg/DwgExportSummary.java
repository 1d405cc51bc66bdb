package com.torrorix.dwg;

/**
 * The summary of an export, carried along with the diff lookup lists.
 */
public class DwgExportSummary {
}
