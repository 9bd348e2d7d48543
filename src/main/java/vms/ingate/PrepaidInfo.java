package vms.ingate;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PrepaidInfo extends EJBObject {
    public ResponseInfo getInInfo(String msisdn) throws RemoteException;   
    public ResponseInfo setHomezone(String msisdn, boolean homezone, String zone) throws RemoteException;
    public ResponseInfo dkFF(java.lang.String msisdn) throws java.rmi.RemoteException;
}
