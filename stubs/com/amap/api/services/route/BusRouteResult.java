// Stand-in for the AMap SDK's com.amap.api.services.route.BusRouteResult (search services not rebuilt): the app never asks for a bus route.
package com.amap.api.services.route;

public class BusRouteResult {

	private BusRouteResult() {
	}
}
