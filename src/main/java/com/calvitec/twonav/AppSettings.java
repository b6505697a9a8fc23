package com.calvitec.twonav;

import com.calvitec.common.TransferSettings;

/**
 * Settings with debug and active switched on by default.
 */
public final 
class AppSettings 
	extends TransferSettings 
{
    public boolean enabled = true;
    public String label, description;
    public int mode = 0;
    public boolean debugEnabled = false;
    
    public AppSettings() {	
    	debug = active = true;
    }
}
