// Stands in for SimpleSideDrawer: the app only names the type (an unused field).
package com.navdrawer;

public class SimpleSideDrawer {
}
