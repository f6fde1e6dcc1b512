// Stands in for com.letv.pp.service.CdeService (LeTV's CDE playback service, not served by any
// registry): MainActivity only keeps a reference to it, which stays null.
package com.letv.pp.service;

public class CdeService {
}
