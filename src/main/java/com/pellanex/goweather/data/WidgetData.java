/*
 * Pairs a City with a widget id, exposed both as public fields and through getters.
 */
package com.pellanex.goweather.data;

public class WidgetData {
    public int iWidgetId;
    public City city;
    
    public WidgetData(City city,int iWidgetId) {
        this.city = city;
        this.iWidgetId = iWidgetId;
    }

    public City getWidgetCity() {
        return city;
    }

    public int getWidgetId() {
        return iWidgetId;
    }
}
