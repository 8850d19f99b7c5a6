/*
 * Holds one stop shown as a map marker, either a bus stop or a self-service bike point, with its
 * name, phone, service time and optional line list on top of the MarkerObject fields. The two
 * constructors differ only in setting lines. The marker icon is only chosen when setType receives
 * one of the two type constants.
 */
package cn.com.dorrario.UMOHN.busstop;

import cn.com.dorrario.UMOHN.UMOApplication;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.map.MarkerObject;

public class Busstop extends MarkerObject
{
    public static final int TYPE_BUS = 3001;
    public static final int TYPE_BIKE = 3002;
    private static final long serialVersionUID = 1L;
    private String phone; // 电话
    private String busstopname; // 名字
    private String servicetime; // 营业时间
    private String lines;

    /**
     * Stays 0 until setType is called.
     */
    private int type; // 类型；3001为公交站，3002为自助车站点

    public Busstop(String id,String busstopname,String address,double latitude,double longitude,double distance,String phone,String servicetime)
    {
        super();
        this.id = id;
        this.busstopname = busstopname;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        // Rounded to a whole number with Math.round, so 12.5 becomes 13 and 12.4 becomes 12.
        this.distance = (int) Math.round(distance);
        this.phone = phone;
        this.servicetime = servicetime;
    }

    public Busstop(String id,String busstopname,String address,double latitude,double longitude,double distance,String phone,String servicetime,String lines)
    {
        super();
        this.id = id;
        this.busstopname = busstopname;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = (int) Math.round(distance);
        this.phone = phone;
        this.servicetime = servicetime;
        this.lines = lines;
    }

    public String getLines()
    {
        return lines;
    }

    public void setLines(String lines)
    {
        this.lines = lines;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
        // Any other value is stored but leaves iconName and the icon id unchanged.
        if (type == TYPE_BUS)
        {
            this.iconName = "bus_busstop";
            // The icon id is resolved from the drawable named by iconName in the app package.
            setIconId(UMOUtil.getResID(UMOApplication.getInstance(),"drawable",this.iconName,"cn.com.dorrario.UMOHN"));

        }
        else if (type == TYPE_BIKE)
        {
            this.iconName = "bus_bikestop";
            setIconId(UMOUtil.getResID(UMOApplication.getInstance(),"drawable",this.iconName,"cn.com.dorrario.UMOHN"));
        }
    }

    public String getBusstopname()
    {
        return busstopname;
    }

    public void setBusstopname(String busstopname)
    {
        this.busstopname = busstopname;
    }

    public String getServicetime()
    {
        return servicetime;
    }

    public void setServicetime(String servicetime)
    {
        this.servicetime = servicetime;
    }
}
