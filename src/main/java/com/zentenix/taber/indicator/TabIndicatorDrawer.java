package com.zentenix.taber.indicator;

/**
 * An IndicatorDrawer that Taber draws behind the tabs (see Taber.setBackgroundIndicator).
 */
public interface TabIndicatorDrawer extends IndicatorDrawer {
}
