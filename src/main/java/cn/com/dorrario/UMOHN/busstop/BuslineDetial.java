/*
 * Holds one stop on a bus line: its id, its order number ORDERNUM along the line, and the stop's
 * name, as plain fields with getters and setters.
 */
package cn.com.dorrario.UMOHN.busstop;

public class BuslineDetial
{
	String id;
	int ORDERNUM;
	String busstopname;

	public BuslineDetial(String id, int ORDERNUM, String busstopname)
	{
		this.id = id;
		this.ORDERNUM = ORDERNUM;
		this.busstopname = busstopname;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public int getORDERNUM()
	{
		return ORDERNUM;
	}

	public void setORDERNUM(int oRDERNUM)
	{
		ORDERNUM = oRDERNUM;
	}

	public String getBusstopname()
	{
		return busstopname;
	}

	public void setBusstopname(String busstopname)
	{
		this.busstopname = busstopname;
	}
}
