// Stand-in for the analytics SDK's deep-link data: passed through only.
package com.reyun.solar.engine.infos

class DeeplinkInfo
