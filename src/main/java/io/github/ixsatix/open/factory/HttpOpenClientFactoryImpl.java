/*
 * The default provider that GDOpenApiFactory finds through ServiceLoader. It builds an
 * Apache-based client from the given config.
 */
package io.github.ixsatix.open.factory;

import io.github.ixsatix.open.client.Client;
import io.github.ixsatix.open.impl.ApacheHttpClient;
import io.github.ixsatix.open.model.Config;

/**
 * 默认实现 创建client
 *
 */
public class HttpOpenClientFactoryImpl implements GDOpenApiFactoryApi {
    @Override
    public Client createClient(Config config) {
        return new ApacheHttpClient(config);
    }
}
