/*
 * Keeps one QuotaEnforcer per type and key, built lazily from a per-type template of duration and
 * maximum that setQuota stores. consume looks up or creates the enforcer under the quotaMap lock,
 * then charges it under the enforcer's own lock. A background thread, started by default,
 * periodically drops enforcers that have refilled to full. Tests or callers that spawn no thread
 * can call cleanUp directly. Locks are taken as quotaMap first, then templateRegistry or one
 * enforcer, never in the reverse order.
 */
package com.galvavel.util.quota;

import com.galvavel.util.log.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class QuotaRegistry 
{
   protected static final int DEFAULT_SLEEP_MILLIS = 10000;
   private static final Logger logger = Logger.getLogger(QuotaRegistry.class);
   /**
    * Templates by type, read and written only under this map's own lock.
    */
   private HashMap<String, QuotaTemplate> templateRegistry;
   /**
    * Enforcers keyed as type#key. An entry lives until cleanUp finds it full.
    */
   private HashMap<String, QuotaEnforcer> quotaMap;
   public QuotaRegistry()
   {
      this(true, DEFAULT_SLEEP_MILLIS);
   }
   
   public QuotaRegistry(boolean spawnCleanupThreads, long sleepMillis)
   {
      templateRegistry = new HashMap<String, QuotaTemplate>();
      quotaMap = new HashMap<String, QuotaEnforcer>();
      if (spawnCleanupThreads)
      {
         // The inner thread holds this registry and sleeps sleepMillis between sweeps.
         new CleanUpThread(sleepMillis).start();
      }
   }
   
   public void setQuota(String type, long durationMillis, long maxQuota)
   {
      synchronized(templateRegistry)
      {
         QuotaTemplate quotaTemplate = templateRegistry.get(type);
         if (quotaTemplate == null)
         {
            quotaTemplate = new QuotaTemplate(durationMillis, maxQuota);
            templateRegistry.put(type, quotaTemplate);
         }
         else
         {
            logger.info("Changing quota for " + type + " from " + 
                  quotaTemplate.getMaxQuota() + "/" + quotaTemplate.getDurationMillis() + " to " + maxQuota + "/" + durationMillis);
            // Changing a template affects only enforcers created afterwards. Enforcers already in
            // quotaMap keep their values until cleanUp removes them.
            quotaTemplate.setDurationMillis(durationMillis);
            quotaTemplate.setMaxQuota(maxQuota);
         }
      }
   }
   
   public boolean consume(String type, String key, long now)
   {
      QuotaEnforcer quotaEnforcer;
      synchronized (quotaMap)
      {
         // For example, type "sms" and key "42" give the map key "sms#42".
         String realKey = type + "#" + key;
         quotaEnforcer = quotaMap.get(realKey);
         if (quotaEnforcer == null)
         {
            // The template map is read under the templateRegistry lock that setQuota takes.
            synchronized (templateRegistry)
            {
               QuotaTemplate quotaTemplate = templateRegistry.get(type);
               if (quotaTemplate == null)
               {
                  logger.error("Cannot find quota for type " + type);
                  // An unknown type rejects the request and creates no enforcer.
                  return false;
               }
               // A new enforcer starts full, so the first call under a key is charged against
               // maxQuota.
               quotaEnforcer = new QuotaEnforcer(now, quotaTemplate.getDurationMillis(), quotaTemplate.getMaxQuota());
            }
            quotaMap.put(realKey, quotaEnforcer);
         }
      }
         
      // only the enforcer itself is locked here, so different keys
      // can consume concurrently
      boolean consume;
      synchronized(quotaEnforcer)
      {
         consume = quotaEnforcer.consume(now);
      }
      return consume;
   }
   
   private class QuotaTemplate
   {
      private long durationMillis;
      private long maxQuota;
      
      public QuotaTemplate(long durationMillis, long maxQuota)
      {
         this.durationMillis = durationMillis;
         this.maxQuota = maxQuota;
      }
      
      public long getDurationMillis()
      {
         return durationMillis;
      }
      
      public long getMaxQuota()
      {
         return maxQuota;
      }

      public void setDurationMillis(long durationMillis) 
      {
         this.durationMillis = durationMillis;
      }

      public void setMaxQuota(long maxQuota) 
      {
         this.maxQuota = maxQuota;
      }
   }
   
   private class CleanUpThread extends Thread
   {
      private long sleepTime;
      
      public CleanUpThread(long sleepMillis)
      {
         sleepTime = sleepMillis;
      }
      
      @Override
      public void run()
      {
         try
         {
            while (true)
            {
               // An interrupt during sleep, or any exception from cleanUp, is caught below and
               // ends the loop and the thread.
               Thread.sleep(sleepTime);
               cleanUp(System.currentTimeMillis());
            }
         }
         catch (Exception e)
         {
            logger.error("Cannot clean up", e);
         }
      }
   }
   
   /**
    * An enforcer at full quota behaves the same as a new one, so dropping it loses no state. Runs
    * under the quotaMap lock, and each enforcer's lock while it is checked.
    */
   void cleanUp(long now)
   {
      synchronized(quotaMap)
      {
         logger.info("Cleaning up quota");
         Set<Map.Entry<String, QuotaEnforcer>> values = quotaMap.entrySet();
         // Keys are collected first and removed after the loop, because removing from a HashMap
         // while iterating its entry set throws ConcurrentModificationException.
         HashSet<String> toRemove = new HashSet<String>();
         for (Map.Entry<String, QuotaEnforcer> entry : values)
         {
            // isAtMax refills the enforcer, so it runs under the enforcer's own lock, as consume does.
            boolean atMax;
            synchronized (entry.getValue())
            {
               atMax = entry.getValue().isAtMax(now);
            }
            if (atMax)
            {
               toRemove.add(entry.getKey());
            }
         }
         
         for (String key : toRemove)
         {
            quotaMap.remove(key);
         }
      }
   }
   
   /**
    * Counts the enforcers now held, read under the same lock that writers take.
    */
   int getActiveQuotaCount()
   {
      synchronized (quotaMap)
      {
         return quotaMap.size();
      }
   }
}
