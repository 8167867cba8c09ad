// Stand-in for the Nimbus ad SDK's ad events (com.valtator.render.AdEvent), which an AdController
// reports to its listeners.
package com.valtator.render;

public enum AdEvent { IMPRESSION, CLICKED, COMPLETED, DESTROYED }
