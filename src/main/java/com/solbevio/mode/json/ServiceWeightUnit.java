/*
 * Holds a comma-separated unit string and splits it into a list of units; setAllowunit must set a
 * non-null value before getUnits is called.
 */
package com.solbevio.mode.json;

import java.util.ArrayList;
import java.util.List;

public class ServiceWeightUnit {
	String allowunit;
	
	public String getAllowunit()
	{
		return allowunit;
	}
	
	public void  setAllowunit(String allowunit )
	{
		this.allowunit = allowunit;
	}
	
	public List<String> getUnits()
	{
		List<String> units = new ArrayList<>();
		// Without a comma, the whole string becomes the single entry.
		if(allowunit.contains(","))
		{
			String[] parts = allowunit.split(",");
			for(String u:parts)
			{
				units.add(u);
			}
		}else
		{
			units.add(allowunit);
		}
		return units;
	}
}
