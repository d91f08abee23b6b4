/*
 * Parses a dotted version string into four integer fields, each of which defaults to 0.
 */
package com.beltevia.mobilelite.storage;

public final class VersionNumber
{
	public int major = 0;
	public int minor = 0;
	public int patch = 0;
	public int build = 0;
	
	/**
	 * Each of the first four dot-separated parts contributes its leading digits: "2.10rc.x.7.9"
	 * gives 2, 10, 0 and 7. A part with no leading digits leaves its field at 0, and a digit run
	 * too large for an int makes parseInt throw.
	 */
	public static VersionNumber parse(String version)
    {
		VersionNumber ret = new VersionNumber();
		
        String[] parts = version.split("\\.");
        
        for (int i = 0; i < parts.length; i++)
        {
            String part = parts[i];
            
            int len = 0;
            for (int j = 0; j < part.length(); j++)
            {
                char ch = part.charAt(j);
                if (ch >= '0' && ch <= '9')
                {
                    len = j + 1;
                }
                else
                {
                    break;
                }
            }
            
            if (len > 0)
            {
                Integer value = Integer.parseInt(part.substring(0, len));            
	            if (i == 0)
	            {
	                ret.major = value;
	            }
	            if (i == 1)
	            {
	                ret.minor = value;
	            }
	            if (i == 2)
	            {
	                ret.patch = value;
	            }
			
				if (i == 3)
				{
				    ret.build = value;
				}
            }
        }
        
        
        return ret;
    }

}
