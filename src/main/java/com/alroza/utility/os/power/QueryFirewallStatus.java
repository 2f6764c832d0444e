/*
 * Defines a single yes-or-no firewall check, plus a fallback that always answers false.
 */
package com.alroza.utility.os.power;

public interface QueryFirewallStatus
{
    public static QueryFirewallStatus dummy = new QueryFirewallStatus()
    {
        @Override
        public boolean invoke()
        {
            return false;
        }
    };

    public boolean invoke();
}
