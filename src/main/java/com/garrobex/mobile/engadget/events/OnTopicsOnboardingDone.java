/*
 * Carries one int position given at construction and returned by getPosition.
 */
package com.garrobex.mobile.engadget.events;

public class OnTopicsOnboardingDone {

    int position;

    public OnTopicsOnboardingDone(int position){
        this.position = position;
    }

    public int getPosition(){
        return this.position;
    }
}
