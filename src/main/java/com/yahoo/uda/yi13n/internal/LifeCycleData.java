/*
 * Records one activity lifecycle state in an immutable field; the no-argument constructor leaves
 * that state null, so readers must check for it.
 */
package com.yahoo.uda.yi13n.internal;

public class LifeCycleData extends DataCapsuleBase {
         /**
          * toString returns exactly each constant's own name, the same as name(), and its
          * empty-string default cannot be reached with these seven constants.
          */
         public enum ActivityState {
            ACTIVITY_CREATED,
            ACTIVITY_PAUSED,
            ACTIVITY_DESTROYED,
            ACTIVITY_RESUMED,
            ACTIVITY_STARTED,
            ACTIVITY_STOPPED,
            ACTIVITY_SAVESTATE;

            @Override
            public String toString() {
               switch(this) {
                  case ACTIVITY_CREATED:
                     return "ACTIVITY_CREATED";
                  case ACTIVITY_PAUSED:
                     return "ACTIVITY_PAUSED";
                  case ACTIVITY_DESTROYED:
                     return "ACTIVITY_DESTROYED";
                  case ACTIVITY_RESUMED:
                     return "ACTIVITY_RESUMED";
                  case ACTIVITY_STARTED:
                     return "ACTIVITY_STARTED";
                  case ACTIVITY_STOPPED:
                     return "ACTIVITY_STOPPED";
                  case ACTIVITY_SAVESTATE:
                     return "ACTIVITY_SAVESTATE";
                  default:
                     return "";
                  }
            }

         }
         public final ActivityState mState;
         public LifeCycleData(){
            mState = null;
         }

         /**
          * There is no check here, so a null state is stored as is.
          */
         public LifeCycleData(ActivityState state){
            mState = state;
         }
    }
