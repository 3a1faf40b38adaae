// Stand-in for the Cloudcell API's CC_Component (an outside SDK that can't be had here): a game component that follows the lifecycle and does nothing with it.
package com.firemonkeys.cloudcellapi;

import com.ea.ironmonkey.components.GameComponent;

public class CC_Component extends GameComponent
{
	private static CC_Component s_instance = null;

	public static CC_Component GetInstance()
	{
		return (s_instance == null) ? (s_instance = new CC_Component()) : s_instance;
	}
}
