/*
 * Home interface through which clients obtain PrepaidInfo bean instances with create.
 */
package vms.ingate;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PrepaidInfoHome extends EJBHome {
    public PrepaidInfo create() throws CreateException, RemoteException;
}
