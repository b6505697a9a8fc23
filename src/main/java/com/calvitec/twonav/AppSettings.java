/*
 * Holds the app's settings as public fields on top of TransferSettings. The constructor switches
 * on the inherited debug and active flags.
 */
package com.calvitec.twonav;

import com.calvitec.common.TransferSettings;

public final 
class AppSettings 
	extends TransferSettings 
{
    public boolean enabled = true;
    public String label, description;
    public int mode = 0;
    public boolean debugEnabled = false;
    public boolean openGl = false;
    public int screenTimeout = 0;
    public boolean updateAtExit = false;
    public String updatePath, updateName;
    
    public AppSettings() {	
    	debug = active = true;
    }
}
