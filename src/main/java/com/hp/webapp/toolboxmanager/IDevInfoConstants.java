/*
 * Interface with no members, implemented by DeviceInfoXMLParser.
 */
package com.hp.webapp.toolboxmanager;

public interface IDevInfoConstants {
}
