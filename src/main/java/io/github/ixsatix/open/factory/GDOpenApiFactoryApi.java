/*
 * A service-provider hook that builds the client from a config.
 */
package io.github.ixsatix.open.factory;

import io.github.ixsatix.open.client.Client;
import io.github.ixsatix.open.model.Config;

public interface GDOpenApiFactoryApi {

    Client createClient(Config config);
}
