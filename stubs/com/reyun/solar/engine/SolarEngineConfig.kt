// Stand-in for the analytics SDK's init settings: passed through only.
package com.reyun.solar.engine

class SolarEngineConfig
