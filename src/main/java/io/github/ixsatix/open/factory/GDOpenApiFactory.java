/*
 * Builds one process-wide client and hands out API instances that are found through ServiceLoader.
 * The client comes from the last GDOpenApiFactoryApi provider found. It is stored in a static
 * reference and closed by a JVM shutdown hook. createApiInstance validates the config, makes sure
 * the client exists, and only then loads the GDOpenApi provider. The API implementation later
 * fetches that same client by calling getOrCreateClient with a null config.
 */
package io.github.ixsatix.open.factory;

import io.github.ixsatix.open.GDOpenApi;
import io.github.ixsatix.open.client.Client;
import io.github.ixsatix.open.constant.BizCode;
import io.github.ixsatix.open.model.Config;

import java.util.ServiceLoader;
import java.util.concurrent.atomic.AtomicReference;

public final class GDOpenApiFactory {

    private GDOpenApiFactory() {

    }

    private static final AtomicReference<Client> CLIENT = new AtomicReference<>();


    /**
     * Synchronized so that only one client is ever built. Once a client exists, later calls return
     * it and ignore the config they pass, null included.
     */
    public static synchronized Client getOrCreateClient(Config config) {
        if (CLIENT.get() != null) {
            return CLIENT.get();
        }
        ServiceLoader<GDOpenApiFactoryApi> loader = ServiceLoader.load(GDOpenApiFactoryApi.class);
        GDOpenApiFactoryApi factoryApi = null;
        for (GDOpenApiFactoryApi next : loader) {
            factoryApi = next;
        }
        if (factoryApi == null) {
            throw new RuntimeException(BizCode.INIT_CLIENT_ERROR.getMessage());
        }
        Client client = factoryApi.createClient(config);
        // Registers a hook that closes the client, its pool and its connections when the JVM
        // exits. An error while closing is only printed.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                client.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
        CLIENT.set(client);
        return client;
    }

    /**
     * config.check runs before the client is created, so an invalid config fails before anything
     * is built. If several GDOpenApi providers exist, the last one found is returned.
     */
    public static GDOpenApi createApiInstance(Config config) {
        config.check();
        getOrCreateClient(config);
        ServiceLoader<GDOpenApi> serviceLoader = ServiceLoader.load(GDOpenApi.class);
        GDOpenApi openApi = null;
        for (GDOpenApi api : serviceLoader) {
            openApi = api;
        }
        if (openApi == null) {
            throw new RuntimeException(BizCode.INIT_CLIENT_ERROR.getMessage());
        }
        return openApi;
    }

}
