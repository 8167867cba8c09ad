// Stand-in for the Nimbus ad SDK's ad events (com.adsbynimbus.render.AdEvent), which an
// AdController reports to its listeners.
package com.adsbynimbus.render;

public enum AdEvent { IMPRESSION, CLICKED, COMPLETED, DESTROYED }
