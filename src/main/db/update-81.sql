-- Database update 81, served zipped by the stub server's update-db (one entry, update.sql).
-- The app splits the text at each semicolon and runs each part. INSERT OR REPLACE with fixed ids keeps it repeatable.
INSERT OR REPLACE INTO linhas (id, codigo, nome) VALUES (5, '005', 'Praça Cívica - Setor Bueno');
INSERT OR REPLACE INTO pontos (id, codigoPonto, endereco, bairro, cidade, pontoReferencia, latitude, longitude) VALUES (13, 1013, 'Avenida T-7, 300', 'Setor Bueno', 'Goiânia', 'Em frente ao shopping', -16.7080, -49.2700);
INSERT OR REPLACE INTO pontos (id, codigoPonto, endereco, bairro, cidade, pontoReferencia, latitude, longitude) VALUES (14, 1014, 'Avenida T-63, 900', 'Setor Bueno', 'Goiânia', 'Próximo ao parque', -16.7120, -49.2750);
INSERT OR REPLACE INTO pontoslinhas (id, codigoPonto, codigoLinha) VALUES (24, 1001, '005');
INSERT OR REPLACE INTO pontoslinhas (id, codigoPonto, codigoLinha) VALUES (25, 1008, '005');
INSERT OR REPLACE INTO pontoslinhas (id, codigoPonto, codigoLinha) VALUES (26, 1013, '005');
INSERT OR REPLACE INTO pontoslinhas (id, codigoPonto, codigoLinha) VALUES (27, 1014, '005');
