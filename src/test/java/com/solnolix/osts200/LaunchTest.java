/*
 * Checks a first launch: the splash screen gives way to the wizard start screen after about three
 * seconds, and granting permissions then moves the app on to wizard page one.
 */
package com.solnolix.osts200;

import static org.junit.Assert.assertEquals;

import com.solnolix.osts200.setupWizard.WizardPage1Activity;
import com.solnolix.osts200.setupWizard.WizardPageStartActivity;

import org.junit.Test;

public class LaunchTest extends AppTest {

    @Test
    public void newInstallGoesFromSplashThroughStartScreenToFirstWizardPage() {
        host.launch(SplashActivity.class);
        host.idleFor(3000);
        assertEquals(WizardPageStartActivity.class, host.top().getClass());
        host.allowPermissions();
        host.await(() -> host.top() instanceof WizardPage1Activity);
    }
}
