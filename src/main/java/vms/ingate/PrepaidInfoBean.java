/*
 * Session bean that turns remote requests into IN server text commands sent over a pooled session.
 * getInInfo sends DISACNT and parses the reply into Properties that map each field name to an
 * array of values. setHomezone and dkFF first call getInInfo, take PROFILE and IMSI from its
 * result, then send MODACNT or CREACNTG2 and look for ACCOUNT NUMBER UPDATED; in the reply. Each
 * command takes a Pool slot and releases it after the reply. Results come back as ResponseInfo
 * codes: 0 for success, -2 for no free connection, and other values for rejected input, missing
 * fields or unrecognised replies.
 */
package vms.ingate;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class PrepaidInfoBean implements SessionBean {

    SessionContext sessionContext;
    /**
     * The homezone codes setHomezone accepts; checkZone matches them exactly and is
     * case-sensitive.
     */
    private static final String[] zoneList = {"BGG", "BKN", "BNH", "CBG", "DBN",
        "HBH", "HDG", "HGG", "HNI", "HNM", "HPG", "HTH", "HTY", "HYN", "LCI",
        "LCU", "LSN", "NAN", "NBH", "NDH", "PTO", "QNH", "SLA", "TBH", "THA",
        "TNN", "TQG", "VPC", "YBI", "BDG", "BPC", "BTE", "BTN", "DNI", "HCM",
        "LAN", "LDG", "NTN", "TGG", "TNH", "VTU", "BDH", "DKG", "DLK", "DNG",
        "GLI", "KHA", "KTM", "PYN", "QBH", "QNI", "QNM", "QTI", "HUE", "AGG",
        "BLU", "CMU", "CTO", "DTP", "HUG", "KGG", "STG", "TVH", "VLG"};

    public void ejbCreate() throws CreateException {
    }

    /**
     * Null gives false; otherwise it is a linear scan for an equal entry.
     */
    private boolean checkZone(String zone) {
        if (zone == null) {
            return false;
        }
        for (int i = 0; i < zoneList.length; i++) {
            if (zoneList[i].equals(zone)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits off the last character as a suffix and maps the rest between its plain and zone
     * forms. For example, TT1 with isUseZone true gives pre TT and sum 1, so the result is ZT1;
     * ZT1 with false gives TT1. An empty profile makes substring throw.
     */
    private String convertProfile(String profile, boolean isUseZone) {
        String sum = profile.substring(profile.length() - 1);
        String pre = profile.substring(0, profile.length() - 1);
        if (isUseZone) {
            if (pre.equals("TT")) {
                return "ZT" + sum;
            } else if (pre.equals("XT")) {
                return "XZT" + sum;
            } else if (pre.equals("DTT")) {
                return "ZDT" + sum;
            } else if (pre.equals("XDT")) {
                return "XZDT" + sum;
            } else if (pre.equals("QT")) {
                return "ZQ" + sum;
            } else if (pre.equals("XQ")) {
                return "XZQ" + sum;
            } else if (pre.equals("XQT")) {
                return "XZQ" + sum;
            } else {
                // A profile that is already a zone form is returned unchanged, for example ZT1
                // stays ZT1. An unknown non-zone prefix gives null, which setHomezone reports as
                // -8.
                if (pre.indexOf("Z") != -1) {
                    return pre + sum;
                }
                return null;
            }
        } else {
            if (pre.equals("ZT")) {
                return "TT" + sum;
            } else if (pre.equals("XZT")) {
                return "XT" + sum;
            } else if (pre.equals("ZDT")) {
                return "DTT" + sum;
            } else if (pre.equals("XZDT")) {
                return "XDT" + sum;
            } else if (pre.equals("ZQ")) {
                return "QT" + sum;
            } else if (pre.equals("XZQ")) {
                // XZQ3 goes back to XQT3, while XZQ1 goes back to XQ1.
                if (sum.startsWith("3")) {
                    return "XQT" + sum;
                } else {
                    return "XQ" + sum;
                }
            } else {
                // Unknown profiles pass through unchanged when the zone is being removed.
                return pre + sum;
            }
        }
    }

    /**
     * Sends one DISACNT query with a 30000 ms wait. On success it returns code 0 with the parsed
     * Properties as the content; code 1 for a malformed msisdn or an unknown account; -3 when the
     * reply lacks the echoed msisdn or cannot be parsed; -2 when no connection could be taken.
     */
    public ResponseInfo getInInfo(String msisdn) throws RemoteException {
        ResponseInfo result = new ResponseInfo();
        if (msisdn == null || !msisdn.matches("[0-9]+")) {
            //Chi chap nhan chu so: msisdn duoc ghep vao lenh gui IN
            result.setResponseCode(1);
            result.setDescription("Msisdn khong hop le: " + msisdn);
            return result;
        }
        Pool p = new Pool();
        if (p.getConnection()) {
            try {
                String content = p.con.send("DISACNT,MSISDN=" + msisdn + ",IMSI=@:", 30000);
                if (content.indexOf("ACCOUNT NUMBER NOT FOUND") == -1) {
                    // The reply must echo MSISDN=<msisdn> to count as an answer to this query.
                    if (content.indexOf("MSISDN=" + msisdn) != -1) {
                        Properties propertiesInfo = new Properties();
                        // Skips the 7-character IMSI=@: marker plus 2 more characters, then cuts
                        // at the last semicolon. If there is no semicolon, or send returned null,
                        // the resulting exception is caught below as -3.
                        content = content.substring(content.indexOf("IMSI=@:") + 9);
                        content = content.substring(0, content.lastIndexOf(";"));
                        String fields[] = content.split(",");
                        for (int i = 0; i < fields.length; i++) {
                            // A field without = is dropped. For K=a=b only a is kept. For B=2&3
                            // the key B maps to the array of 2 and 3.
                            String pair[] = fields[i].split("=");
                            if (pair.length >= 2) {
                                String values[] = pair[1].split("&");
                                propertiesInfo.put(pair[0], values);
                            }
                        }
                        result.setContent(propertiesInfo);
                        result.setResponseCode(0);
                        result.setDescription("DATA IN CONTENT");
                    } else {
                        result.setResponseCode(-3);
                        result.setDescription("RESULT NOT VALID");
                        System.out.println("RESULT RETURN FROM IN NOT VALID (SYNC)");
                    }
                } else {
                    result.setResponseCode(1);
                    result.setDescription("ACCOUNT NUMBER NOT FOUND");
                }
            } catch (Exception exc) {
                exc.printStackTrace();
                result.setResponseCode(-3);
                result.setDescription("RESULT NOT VALID");
            }
            // Reached after both a parsed reply and a caught failure, so the slot is always
            // released once it was taken.
            p.removeConnection();
        } else {
            //That bai
            result.setResponseCode(-2);
            result.setDescription("He thong qua tai!");
            System.out.print("He thong qua tai!");
        }
        return result;
    }

    /**
     * Only checks that the length is 9 to 11 characters here; getInInfo then rejects non-digits.
     * The lookup and the CREACNTG2 command each take and release their own pool slot, one after
     * the other.
     */
    public ResponseInfo dkFF(String msisdn) throws RemoteException {
        ResponseInfo result = new ResponseInfo();
        if (msisdn == null || msisdn.length() < 9 || msisdn.length() > 11) {
            result.setResponseCode(1);
            result.setDescription("Msisdn khong hop le: " + msisdn);
            System.out.println("Msisdn khong hop le: " + msisdn);
        } else {
            //Get INFO
            ResponseInfo info = getInInfo(msisdn);
            // Any lookup failure code, such as 1, -2 or -3, is passed back to the caller as it is.
            if (info.getResponseCode() != 0) {
                //That bai get info
                return info;
            }
            Properties propertiesInfo = (Properties) info.getContent();
            // Values come from the parser as String arrays; only the first element is used.
            String imsis[] = (String[]) propertiesInfo.get("IMSI");
            if (imsis == null) {
                result.setResponseCode(-6);
                result.setDescription("IMSI khong xac dinh 1");
                return result;
            }
            String imsi = imsis[0];
            // An IMSI shorter than 10 characters gives -7 and no command is sent.
            if (imsi != null && imsi.length() >= 10) {
                //Lay duoc -> Registry
                Pool p = new Pool();
                if (p.getConnection()) {
                    try {
                        String cmd = "CREACNTG2,MSISDN=" + msisdn + ",IMSI=" + imsi + ";";
                        String content = p.con.send(cmd, 30000);
                        // A null reply from send throws here and is reported as code 2.
                        if (content.indexOf("ACCOUNT NUMBER UPDATED;") != -1) {
                            result.setResponseCode(0);
                            result.setDescription("ACCOUNT NUMBER UPDATED;");
                        } else {
                            result.setResponseCode(2);
                            result.setDescription("ACCOUNT NUMBER NOT UPDATED;");
                        }
                    } catch (Exception exc) {
                        exc.printStackTrace();
                        result.setResponseCode(2);
                        result.setDescription("ACCOUNT NUMBER NOT UPDATED;");
                    }
                    p.removeConnection();
                } else {
                    //That bai
                    result.setResponseCode(-2);
                    result.setDescription("He thong qua tai!");
                    System.out.print("He thong qua tai!");
                }
            } else {
                //ko xac dinh duoc IMSI
                result.setResponseCode(-7);
                result.setDescription("IMSI khong chinh xac: " + imsis[0]);
            }
        }
        return result;
    }

    /**
     * Validates msisdn and, when enabling, the zone code. It then reads PROFILE and IMSI through
     * getInInfo, converts the profile and sends MODACNT. It returns 0 when the reply contains
     * ACCOUNT NUMBER UPDATED; and 2 otherwise.
     */
    public ResponseInfo setHomezone(String msisdn, boolean useZone, String homezone) throws RemoteException {
        ResponseInfo result = new ResponseInfo();
        if (msisdn == null || msisdn.length() < 9 || msisdn.length() > 11) {
            result.setResponseCode(1);
            result.setDescription("Msisdn khong hop le: " + msisdn);
            System.out.println("Msisdn khong hop le: " + msisdn);
        } else {
            // The zone code is checked only when enabling; when disabling, homezone is ignored.
            if (useZone && !checkZone(homezone)) {
                //Zone khong hop le
                result.setResponseCode(-3);
                result.setDescription("Homzone khong chinh xac: " + homezone);
                System.out.print("Homezone khong dung: " + homezone);
                return result;
            }
            //Get INFO
            ResponseInfo info = getInInfo(msisdn);
            if (info.getResponseCode() != 0) {
                //That bai get info
                return info;
            }
            Properties propertiesInfo = (Properties) info.getContent();
            String profiles[] = (String[]) propertiesInfo.get("PROFILE");
            if (profiles == null) {
                result.setResponseCode(-4);
                result.setDescription("Profile khong xac dinh 1.");
                return result;
            }
            String profile = profiles[0];

            if (profile == null) {
                //Ko xac dinh duoc profile
                result.setResponseCode(-5);
                result.setDescription("Profile khong xac dinh: " + profiles[0]);
            } else {
                String imsis[] = (String[]) propertiesInfo.get("IMSI");
                if (imsis == null) {
                    result.setResponseCode(-6);
                    result.setDescription("IMSI khong xac dinh 1");
                    return result;
                }
                String imsi = imsis[0];
                if (imsi != null && imsi.length() >= 10) {
                    // Disabling applies only to profiles containing Z; a plain profile with
                    // useZone false gives code 3 and nothing is sent.
                    if (useZone || profile.indexOf("Z") != -1) {
                        String originalProfile = profile;
                        //Doi profile
                        profile = convertProfile(profile, useZone);
                        if (profile == null) {
                            //ko xac dinh duoc profile
                            result.setResponseCode(-8);
                            result.setDescription("Profile khong xac dinh: " + originalProfile);
                        } else {
                            if (profile.equals("MobiPlay")) {
                                //MobiPlay khong duoc dang ky dich vu
                                result.setResponseCode(-9);
                                result.setDescription("MobiPlay ko duoc dang ky su dung dich vu");
                            } else {
                                //Lay duoc -> Registry
                                Pool p = new Pool();
                                if (p.getConnection()) {
                                    try {
                                        // When enabling, CITY_LOC takes the chosen zone code; when
                                        // disabling, it takes the fixed value ZHUY.
                                        String cmd = "MODACNT,MSISDN=" + msisdn + ",IMSI=" + imsi + ",PROFILE=" + profile;
                                        if (useZone) {
                                            cmd += ",CITY_LOC=" + homezone;
                                        } else {
                                            cmd += ",CITY_LOC=ZHUY";
                                        }
                                        String content = p.con.send(cmd, 30000);
                                        if (content.indexOf("ACCOUNT NUMBER UPDATED;") != -1) {
                                            result.setResponseCode(0);
                                            result.setDescription("ACCOUNT NUMBER UPDATED;");
                                        } else {
                                            result.setResponseCode(2);
                                            result.setDescription("ACCOUNT NUMBER NOT UPDATED;");
                                        }
                                    } catch (Exception exc) {
                                        exc.printStackTrace();
                                        result.setResponseCode(2);
                                        result.setDescription("ACCOUNT NUMBER NOT UPDATED;");
                                    }
                                    p.removeConnection();
                                } else {
                                    //That bai
                                    result.setResponseCode(-2);
                                    result.setDescription("He thong qua tai!");
                                    System.out.print("He thong qua tai!");
                                }
                            }
                        }
                    } else {
                        result.setResponseCode(3);
                        result.setDescription("Thue bao chua dang ky Zone.");
                    }
                } else {
                    //ko xac dinh duoc IMSI
                    result.setResponseCode(-7);
                    result.setDescription("IMSI khong chinh xac: " + imsis[0]);
                }
            }

        }
        return result;
    }

    /**
     * The bean keeps no per-instance resources, so the lifecycle callbacks have nothing to set up
     * or release.
     */
    public void ejbRemove() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    public void setSessionContext(SessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }
}
