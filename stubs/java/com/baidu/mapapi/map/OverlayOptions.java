// Stand-in for the Baidu Map SDK (a renderer, not rebuilt): what an overlay is made from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay build();
}
