/*
 * Rate-limits requests with a token count that starts full at maxQuota and refills in proportion
 * to elapsed time, capped at maxQuota. Both consume and isAtMax first run replenish with the
 * caller's clock value, so each sees the refilled count. The class takes no lock itself, so
 * callers must serialize access.
 */
package com.galvavel.util.quota;

import com.galvavel.util.log.Logger;

public class QuotaEnforcer 
{
   private static final Logger logger = Logger.getLogger(QuotaEnforcer.class);
   private long durationMillis;
   private long maxQuota;
   private long lastReplenishTime;
   private long quota;
   public QuotaEnforcer(long now, long durationMillis, long maxQuota)
   {
      this.durationMillis = durationMillis;
      this.maxQuota = maxQuota;
      lastReplenishTime = now;
      this.quota = maxQuota;
      logger.info("Quota replenished to " + quota);
   }
   
   public boolean consume(long now)
   {
      boolean accepted;
      replenish(now);
      if (quota >= 1)
      {
         quota --;
         logger.info("Request accepted. Quota consumed by 1." + " Quota = " + quota);
         accepted = true;
      }
      else
      {
         logger.info("Request rejected." + " Quota = " + quota);
         accepted = false;
      }
      
      return accepted;
   }
   
   private void replenish(long now)
   {
      long elapse = now - lastReplenishTime;
      if (elapse > durationMillis)
      {
         // we dump the whole quota and start providing new quota
         lastReplenishTime = now;
         quota = maxQuota;
      }
      else
      {
         // Integer division: with maxQuota 10 and durationMillis 1000, 250 ms gives 2 and the
         // remainder is dropped. 50 ms gives 0, so lastReplenishTime stays put and elapsed time
         // keeps adding up until a whole unit is due.
         long quotaIncrease = maxQuota * elapse / durationMillis;
         if (quotaIncrease > 0)
         {
            lastReplenishTime = now;
            quota += quotaIncrease;
            if (quota > maxQuota)
            {
               quota = maxQuota;
            }
         }
      }
      logger.info("Elapse time " + elapse + ": Quota replenished to " + quota);
   }
   
   public boolean isAtMax(long now)
   {
      replenish(now);
      return quota == maxQuota;
   }
}
