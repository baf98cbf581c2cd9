/*
 * Turns one IdentifierPlacement from the manifest into a Garvevo SDK ad configuration, or returns
 * null when the placement cannot be shown. First it checks the current configuration orientation
 * against the orientations the placement allows. Next it builds a GenericAdConfiguration when any
 * mobile placement id is set; otherwise it builds a GarvevoAdConfiguration when an alias is set.
 * The chosen configuration's domain is then taken from the manifest's services, keyed by the
 * placement's service.
 */
package com.garrobex.adtechhelper.adapt;

import android.app.Activity;
import android.content.res.Configuration;

import com.garvevo.mobilesdk.publisher.configuration.GarvevoAdConfiguration;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.configuration.GenericAdConfiguration;
import com.garrobex.adtechhelper.manifest.IdentifierPlacement;
import com.garrobex.adtechhelper.manifest.Manifest;

/**
 * Responsible for translating an {@link IdentifierPlacement} into an Garvevo Ad Configuration
 * @see BaseAdConfiguration
 */
public class GarvevoConfigurationBuilder {

    public BaseAdConfiguration buildFromIdentifierPlacement(Activity activity, Manifest manifest, IdentifierPlacement identifierPlacement) {
        int orientation = activity.getResources().getConfiguration().orientation;
        // The current configuration orientation decides; anything other than landscape counts as portrait.
        boolean isPortrait = orientation != Configuration.ORIENTATION_LANDSCAPE;

        // Example: in landscape with isOrientationLandscapeEnabled() false, the method returns
        // null before any configuration object is created.
        if ((isPortrait && !identifierPlacement.isOrientationPortraitEnabled()) || (!isPortrait && !identifierPlacement.isOrientationLandscapeEnabled())) {
            return null;
        }

        BaseAdConfiguration adConfig = null;

        // Placement ids take precedence, so an alias is ignored whenever any of the three ids is
        // present.
        if (identifierPlacement.getMobilePlacementId() != null || identifierPlacement.getMobilePlacementIdLandscape() != null || identifierPlacement.getMobilePlacementIdPortrait() != null) {
            GenericAdConfiguration genericAdConfig = new GenericAdConfiguration(activity.getPackageName());
            // The id for the current orientation comes first, then the generic id. In portrait
            // with only a landscape id set, the else branch passes getMobilePlacementId(), which
            // is null.
            if (isPortrait && identifierPlacement.getMobilePlacementIdPortrait() != null) {
                genericAdConfig.setMpID(identifierPlacement.getMobilePlacementIdPortrait());
            } else if (!isPortrait && identifierPlacement.getMobilePlacementIdLandscape() != null) {
                genericAdConfig.setMpID(identifierPlacement.getMobilePlacementIdLandscape());
            } else {
                genericAdConfig.setMpID(identifierPlacement.getMobilePlacementId());
            }
            adConfig = genericAdConfig;
        } else if (identifierPlacement.getAlias() != null) {
            GarvevoAdConfiguration garvevoAdConfig = new GarvevoAdConfiguration(activity.getPackageName());
            garvevoAdConfig.setAlias(identifierPlacement.getAlias());
            garvevoAdConfig.setNetworkId(identifierPlacement.getNetworkId());
            garvevoAdConfig.setSubnetworkId(identifierPlacement.getSubNetworkId());
            adConfig = garvevoAdConfig;
        } else {
            // neither placement ids nor alias: nothing to configure
            return null;
        }

        // Runs for both configuration kinds, because both null-returning branches have already
        // exited.
        adConfig.setDomain(manifest.getServices().get(identifierPlacement.getService()));

        return adConfig;
    }
}
