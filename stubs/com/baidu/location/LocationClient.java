/* Stand-in for Baidu's location SDK class: OrderFoodActivity only declares a field of it. */
package com.baidu.location;

public class LocationClient {
}
