/*
 * Pairs a device-search result with a device number for one manager; deviceNumber starts at
 * Integer.MIN_VALUE and searchResult starts null until they are assigned.
 */
package com.calvitec.twonav;

import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch;

public final class SearchResultHolder {
    final AntSensorManager manager;
    public MultiDeviceSearch.MultiDeviceSearchResult searchResult;
    public int deviceNumber;
    public SearchResultHolder(AntSensorManager manager) {
        this.manager = manager;
        deviceNumber = Integer.MIN_VALUE;
    }
}
