/*
 * check returns true when it is called within 2000 ms of the stored time; the first call, or any
 * later call, records a new time and returns false.
 */
package teltarix.comm;

import java.util.Date;

public class OnReturn {

	static Date firstDate;

	static int time = 0;

	static boolean check()
	{
		boolean re = false;
		if (firstDate == null)
		{
			firstDate = new Date(System.currentTimeMillis());
		} else
		{
			Date nowDate = new Date(System.currentTimeMillis());

			if (nowDate.getTime() - firstDate.getTime() > 2000)
			{
				firstDate = nowDate;
			} else
			{
				re = true;
			}
		}
		return re;
	}

}
