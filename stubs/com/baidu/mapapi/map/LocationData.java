/* Stand-in for Baidu's map SDK class: OrderFoodActivity only declares a field of it. */
package com.baidu.mapapi.map;

public class LocationData {
}
