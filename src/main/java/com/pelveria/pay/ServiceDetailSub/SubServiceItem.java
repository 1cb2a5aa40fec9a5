package com.pelveria.pay.ServiceDetailSub;

import com.pelveria.pay.ServiceDetailsNew.ServicesItems;

/** One service tile; image is a drawable id (0 = none, then service_image is loaded). */
public class SubServiceItem {
    public String service_id;
    public String service_name;
    public String service_image;
    public String bbps;
    public String report_title;
    public String report_url;
    public String report_is_static;
    public int image;
    public ServicesItems servicesItems;
}
