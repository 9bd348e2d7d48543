/*
 * Remote EJB business interface: account lookup, homezone change and a registration call, each
 * returning a ResponseInfo.
 */
package vms.ingate;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PrepaidInfo extends EJBObject {
    public ResponseInfo getInInfo(String msisdn) throws RemoteException;   
    public ResponseInfo setHomezone(String msisdn, boolean useZone, String homezone) throws RemoteException;
    public ResponseInfo dkFF(String msisdn) throws RemoteException;
}
