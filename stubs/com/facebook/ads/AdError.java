// Stand-in for the Facebook Audience Network ad service, which no registry serves: ads never fill.
package com.facebook.ads;

public class AdError {
}
